/*
 * Checks the order an ornament group lists its ornaments in and that it holds no duplicates.
 * Ornaments are dynamic proxies that answer only id, sort weight, price and get type, so the test
 * depends on nothing else about an ornament. Expected order: lower sort weight first, then the
 * cheaper ornament first at equal weight, except that one of get type 1 goes after one of another
 * type. An id of 0 is left out, and adding the same id twice lists it once.
 */
package ornament.model;

import static org.junit.Assert.assertEquals;


import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ornament.model2.OrnamentInfo;

/** The order an owner's ornaments are listed in. */
@RunWith(RobolectricTestRunner.class)
public class OrnamentGroupTest {
    private static Ornament ornament(int id, int sortWeight, long price, int getType) {
        // Any method other than the four named returns null, so the group under test must never
        // call one that returns a primitive.
        return (Ornament) Proxy.newProxyInstance(Ornament.class.getClassLoader(), new Class<?>[]{Ornament.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getOrnamentId": return id;
                        case "getSortWeight": return sortWeight;
                        case "getPrice": return price;
                        case "getGetType": return getType;
                        default: return null;
                    }
                });
    }

    private static List<Integer> ids(List<Ornament> ornaments) {
        List<Integer> ids = new ArrayList<>();
        for (Ornament ornament : ornaments) {
            ids.add(ornament.getOrnamentId());
        }
        return ids;
    }

    @Test
    public void weightFirstThenPriceCheapestFirstUnlessOneIsOfGetTypeOne() {
        OrnamentGroup group = new OrnamentGroup(new OrnamentInfo(1, "me", 0));
        group.addOrnament(ornament(1, 2, 10, 0));
        group.addOrnament(ornament(2, 1, 30, 0));
        group.addOrnament(ornament(3, 1, 20, 0));
        // An ornament with id 0 is added but must not appear in the list.
        group.addOrnament(ornament(0, 0, 0, 0));
        // Weights 1, 1, 2 put 3 and 2 before 1; at weight 1, price 20 puts 3 before 2 at 30.
        assertEquals(List.of(3, 2, 1), ids(group.getOrnaments().values()));

        OrnamentGroup bought = new OrnamentGroup(new OrnamentInfo(1, "me", 0));
        bought.addOrnament(ornament(4, 1, 20, 1));
        bought.addOrnament(ornament(5, 1, 30, 0));
        // Both have weight 1 and 4 is the cheaper, yet 5 comes first because 4 has get type 1.
        assertEquals(List.of(5, 4), ids(bought.getOrnaments().values()));
    }

    @Test
    public void anOrnamentAddedAgainIsListedOnce() {
        OrnamentGroup group = new OrnamentGroup(new OrnamentInfo(1, "me", 0));
        group.addOrnament(ornament(1, 1, 10, 0));
        group.addOrnament(ornament(1, 1, 10, 0));
        // The second add, with the same id, replaces or is dropped; either way one entry remains.
        assertEquals(List.of(1), ids(group.getOrnaments().values()));
    }
}
