package app.styles;

import androidx.fragment.app.Fragment;

/** The first tab: the student's homework. Its content comes later; here it exists. */
public class FirstTabFragment extends Fragment {
}
