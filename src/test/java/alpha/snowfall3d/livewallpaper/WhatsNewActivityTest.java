/*
 * Robolectric tests that start the what's-new screen with a current and a last version number as
 * intent extras, flatten its list into one string per row, and compare that with the expected
 * order. The helpers remote, start, click and next come from MainActivityTest. The first test sets
 * remote values before opening the screen, then clicks both buttons and checks the data URL of the
 * intent each click starts. It changes remote values between clicks, so the alternative URL is
 * read when the button is pressed.
 */
package alpha.snowfall3d.livewallpaper;

import static alpha.snowfall3d.livewallpaper.MainActivityTest.click;
import static alpha.snowfall3d.livewallpaper.MainActivityTest.next;
import static alpha.snowfall3d.livewallpaper.MainActivityTest.remote;
import static alpha.snowfall3d.livewallpaper.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WhatsNewActivityTest {

    /**
     * Passes both numbers as the int extras "extraCurrentVersionInt" and "extraLastVersionInt" on
     * an explicit intent and starts the activity through MainActivityTest.start.
     */
    private static WhatsNewActivity open(int current, int last) {
        return start(WhatsNewActivity.class, new Intent(RuntimeEnvironment.getApplication(), WhatsNewActivity.class)
                .putExtra("extraCurrentVersionInt", current).putExtra("extraLastVersionInt", last));
    }

    /** The list's rows: each text, marked "red" when shown in red, buttons in brackets. */
    private static List<String> rows(WhatsNewActivity activity) {
        LinearLayout content = activity.findViewById(R.id.whatsNewContent);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            // Each child of whatsNewContent is cast to TextView, so a child of any other view type
            // fails with ClassCastException. Button is tested first because a Button is also a
            // TextView and would otherwise be listed as plain text.
            TextView row = (TextView) content.getChildAt(i);
            rows.add(row instanceof Button ? "[" + row.getText() + "]"
                    : row.getText() + (row.getCurrentTextColor() == Color.RED ? " red" : ""));
        }
        return rows;
    }

    @Test
    public void listsVersionsFromTheLatestDownNewerOnesInRedAndOpensStoreAndWeb() {
        remote("latestVersionInt", "19");
        remote("2.19_tit", "Snowier");
        remote("2.19_sum", "More flakes.");
        // Current 17, last 15: rows run from V2.19 down to V2.15. The two rows above the installed
        // 17 are red. Only 2.19 has remote title and summary text and an Update button. The rest
        // fall back to "Bug fixes." and the template summary, and 2.17 also carries "Installed
        // version".
        WhatsNewActivity activity = open(17, 15);
        String summary = activity.getString(R.string.whats_new_template_summary);
        assertEquals(List.of("V2.19: Snowier red", "[Update]", "More flakes.",
                "V2.18: Bug fixes. red", summary,
                "V2.17: Bug fixes.", "Installed version", summary,
                "V2.16: Bug fixes.", summary, "V2.15: Bug fixes.", summary,
                "[Release notes on the web]"), rows(activity));
        assertTrue(activity.getSupportActionBar() != null);

        // Each click is followed by next, which hands over the intent the click started, so the
        // URL assertions apply to that click alone.
        click(activity, R.string.update);
        assertEquals(activity.getString(R.string.rate_url_free), next(activity).getDataString());
        click(activity, R.string.whats_new_on_web);
        assertEquals(activity.getString(R.string.whats_is_new_url), next(activity).getDataString());
        // The activity is already open, so the changed URL in the next assertion shows the flag
        // and address are looked up on each click.
        remote("enableAlternativeUrlWhatsNew", "1");
        remote("alternativeUrlWhatsNew", "https://example.org/news");
        click(activity, R.string.whats_new_on_web);
        assertEquals("https://example.org/news", next(activity).getDataString());
    }

    @Test
    public void onTheLatestVersionNoUpdateButtonAndOldVersionsMapToTheOneSeries() {
        // Current 1, last 5: the rows read V2.1, V2.0 and then V1.13, with the installed version
        // on top and no red rows or Update button.
        List<String> rows = rows(open(1, 5));
        String summary = RuntimeEnvironment.getApplication().getString(R.string.whats_new_template_summary);
        assertEquals(List.of("V2.1: Bug fixes.", "Installed version", summary, "V2.0: Bug fixes.", summary,
                "V1.13: Bug fixes.", summary, "[Release notes on the web]"), rows);
    }
}
