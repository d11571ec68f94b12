/*
 * Runs under Robolectric to check that ResourceIds and ThemeIds hold the same values as the app's
 * generated R constants, and that those values resolve back to the expected resource names.
 */
package ids;

import static org.junit.Assert.*;

import android.content.res.Resources;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    @Test public void constantsHoldTheAppsResourceIds() {
        assertEquals(com.pridevio.Scholars.R.id.first_id, ResourceIds.FIRST_ID);
        assertEquals(com.pridevio.Scholars.R.id.second_id, ResourceIds.SECOND_ID);
        assertEquals(com.pridevio.Scholars.R.style.theme_id, ThemeIds.THEME_ID);
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("first_id", res.getResourceEntryName(ResourceIds.FIRST_ID));
        assertEquals("second_id", res.getResourceEntryName(ResourceIds.SECOND_ID));
        // getResourceName gives package:type/entry, so only the part after the colon is compared,
        // leaving the package name out.
        assertEquals("style/theme_id", res.getResourceName(ThemeIds.THEME_ID).split(":")[1]);
    }
}
