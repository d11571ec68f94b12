package onlineexam;

/** The second page: the student's finished online exams, listed as the first page lists the upcoming ones. */
public class SecondTabFragment extends FirstTabFragment {
    public SecondTabFragment() {
        view = "finished";
    }
}
