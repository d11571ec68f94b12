package app.styles;

import androidx.fragment.app.Fragment;

/** The second tab: the student's assignments. Its content comes later; here it exists. */
public class SecondTabFragment extends Fragment {
}
