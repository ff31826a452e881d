/*
 * Parses small XML snippets into config tables through the same entry point the manager uses, a
 * pull parser already standing on the table's own tag. The helper wraps the snippet in a tables
 * root and advances to that tag. Each test then checks how the table orders, looks up, reloads or
 * stops on its rows. The cases cover the tier lookup by wealth, replacing rows when a table is
 * loaded again, stopping at a malformed number, choosing pet tips, and the defaults for match
 * impressions.
 */
package common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import call.singlematch.c.CountDescComparator;
import common.config.table.ConfigTable;
import common.model2.ImpressionsModel;

/** Config tables read from configtables.xml, each handed the parser at its own tag. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTablesTest {

    /** The parser standing on the table's tag, where ConfigTableManager hands it over. */
    private static XmlPullParser at(ConfigTable table, String tables) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // The snippet is wrapped in the same tables root that the real file has.
        parser.setInput(new StringReader("<tables token=\"3\">" + tables + "</tables>"));
        // Stops at the first start tag whose name matches the table's tag, ignoring case. That tag
        // must be in the text, because the loop ends only there.
        while (parser.next() != XmlPullParser.START_TAG || !table.getTagName().equalsIgnoreCase(parser.getName())) {
        }
        return parser;
    }

    @Test
    public void visitorRecordLimitComesFromTheHighestTierNotAboveTheWealthLevel() throws Exception {
        VisitorPermissionConfig config = new VisitorPermissionConfig();
        // Rows are given out of order to show that parsing sorts them by wealth level.
        config.parse(at(config, "<visitor-permissions>"
                + "<permission wealthLevel=\"10\" recordNum=\"50\"/>"
                + "<permission wealthLevel=\"0\" recordNum=\"5\"/>"
                + "<permission wealthLevel=\"5\" recordNum=\"20\"/>"
                + "</visitor-permissions>"));

        assertEquals(3, config.getCount());
        assertEquals(0, config.getItems().get(0).getWealthLevel());
        assertEquals(10, config.getItems().get(2).getWealthLevel());
        // For level 7 the highest tier not above it is 5, so its record number 20 applies, and 99
        // falls into tier 10 and gets 50.
        assertEquals(20, config.getItem(7).getRecordNum());
        assertEquals(50, config.getItem(99).getRecordNum());
        // No tier is at or below -1, so no item is found.
        assertNull(config.getItem(-1));
        assertEquals(20, config.getRecordNum(5));
        // getRecordNum matches a tier exactly: 5 gives 20, while 7 has no tier of its own and
        // gives -1.
        assertEquals(-1, config.getRecordNum(7));
    }

    @Test
    public void reloadingATableReplacesItsRows() throws Exception {
        VisitorPermissionConfig config = new VisitorPermissionConfig();
        String xml = "<visitor-permissions><permission wealthLevel=\"1\" recordNum=\"2\"/></visitor-permissions>";
        config.parse(at(config, xml));
        // Parsing the same table twice must leave one row, not two.
        config.parse(at(config, xml));
        assertEquals(1, config.getCount());
    }

    @Test
    public void aBadNumberEndsTheTableKeepingTheRowsBeforeIt() throws Exception {
        RouteTableParser routes = new RouteTableParser();
        routes.parse(at(routes, "<route-table>"
                + "<route tag=\"a\" master=\"m\" spidx1=\"1\"/>"
                + "<route tag=\"b\" master=\"m\" spidx1=\"x\"/>"
                + "<route tag=\"c\" master=\"m\"/>"
                + "</route-table>"));
        // Row b has a non-numeric spidx1, which stops the table: row a is kept, and row c, though
        // valid, is never read.
        assertEquals(1, routes.getCount());
    }

    @Test
    public void petTipFollowsTheStateAndTheUnreadAge() throws Exception {
        PetPageTipsConfig config = new PetPageTipsConfig();
        config.parse(at(config, "<pet-page-profile-tips><pet type=\"2\" name=\"cat\">"
                + "<tips key=\"obtain\" text=\"got\"/><tips key=\"hungry\" text=\"feed\"/>"
                + "<tips key=\"travelling\" text=\"away\"/>"
                + "<tips key=\"unreadMsg6Hours\" text=\"6h\"/><tips key=\"unreadMsg24Hours\" text=\"24h\"/>"
                + "<tips key=\"unreadMsg1Day\" text=\"1d\"/>"
                + "</pet></pet-page-profile-tips>"));

        // When obtain is true the obtain text wins regardless of age.
        assertEquals("got", config.getPetTipOrObtain(2, true, 0));
        // 6 * 3600 is the last age that still gives the 6h text, one more gives the 24h text, and
        // anything past 24 * 3600 gives the 1d text.
        assertEquals("6h", config.getPetTipOrObtain(2, false, 6 * 3600));
        assertEquals("24h", config.getPetTipOrObtain(2, false, 6 * 3600 + 1));
        assertEquals("1d", config.getPetTipOrObtain(2, false, 24 * 3600 + 1));
        // With the third argument true the travelling text wins, and with it false the hungry text
        // is chosen.
        assertEquals("away", config.getPetTipText(2, false, true, true, true, 0));
        assertEquals("feed", config.getPetTipText(2, false, false, true, true, 0));
        // A pet type with no entry gives an empty string, even when obtain is true.
        assertEquals("", config.getPetTipOrObtain(3, true, 0));
    }

    @Test
    public void matchImpressionsAreOfferedByDescendingPriority() throws Exception {
        RandomMatchImpressionParser table = new RandomMatchImpressionParser();
        table.parse(at(table, "<random-match-impressions>"
                + "<impression id=\"1\" text=\"funny\" priority=\"2\" selectable=\"TRUE\"/>"
                + "<impression id=\"2\" text=\"kind\" priority=\"9\"/>"
                + "<impression id=\"3\" text=\"shy\"/>"
                + "</random-match-impressions>"));

        // The table's list is copied before sorting, so the parsed order is left as it was.
        List<ImpressionsModel> impressions = new ArrayList<>(table.getImpressions());
        Collections.sort(impressions, new CountDescComparator());
        assertEquals("kind", impressions.get(0).getName());
        assertEquals("funny", impressions.get(1).getName());
        // selectable="TRUE" in upper case still marks the impression as selected.
        assertTrue(impressions.get(1).isSelected());
        // An impression without a priority attribute gets 0 and sorts last.
        assertEquals(0, impressions.get(2).getPriority());
    }
}
