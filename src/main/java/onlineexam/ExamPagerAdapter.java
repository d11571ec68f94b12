package onlineexam;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.c0_2;
import androidx.fragment.app.x_2;

/**
 * Pager with exactly two tabs, each built fresh on request.
 */
public class ExamPagerAdapter extends c0_2 {
    public ExamPagerAdapter(x_2 fragmentManager) {
        super(fragmentManager);
    }

    // number of pages
    @Override
    public int d() {
        // Must match the cases handled in t(); raising it without adding a case makes t() return
        // null.
        return 2;
    }

    // fragment shown on the given page
    @Override
    public Fragment t(int i) {
        // Positions outside 0 and 1 return null.
        switch (i) {
            case 0:
                return new FirstTabFragment();

            case 1:
                return new SecondTabFragment();
            default:
                return null;

        }
    }
}
