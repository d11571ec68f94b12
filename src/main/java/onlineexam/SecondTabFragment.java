package onlineexam;

import androidx.fragment.app.Fragment;

/** The second tab: the student's finished online exams. Its content comes later; here it exists. */
public class SecondTabFragment extends Fragment {
}
