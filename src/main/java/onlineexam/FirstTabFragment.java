package onlineexam;

import androidx.fragment.app.Fragment;

/** The first tab: the student's upcoming online exams. Its content comes later; here it exists. */
public class FirstTabFragment extends Fragment {
}
