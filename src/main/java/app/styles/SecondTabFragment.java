package app.styles;

/** The second tab: the student's assignments, listed as the first tab lists the homework. */
public class SecondTabFragment extends FirstTabFragment {
    public SecondTabFragment() {
        type = "assignment";
    }
}
