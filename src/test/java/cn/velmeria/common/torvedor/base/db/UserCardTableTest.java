/*
 * Saves user cards through TableUserCard in a fresh DbCommon database and loads them back by user
 * id. A second save of the same id must replace the row rather than add one. It must also keep the
 * relations stored for that id through insertRelation.
 */
package cn.velmeria.common.torvedor.base.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserRelationFriend;
import cn.velmeria.common.torvedor.db.DatabaseManager;

/** The user's common database keeps the cards of the people they meet. */
@RunWith(RobolectricTestRunner.class)
public class UserCardTableTest {
    @Test
    public void aSavedCardIsLoadedBackAndASecondSaveReplacesIt() {
        // Each test gives DatabaseManager its own DbCommon before asking it for the table.
        DatabaseManager.init(new DbCommon(RuntimeEnvironment.getApplication(), 1000, null));
        TableUserCard cards = DatabaseManager.getDataTable(DbCommon.class, TableUserCard.class);

        UserCard card = new UserCard(42);
        card.setUserName("amy");
        card.setGenderType(2);
        card.setArea("north");
        card.setLastLoginDT(1700000000);
        cards.saveUserCard(card);
        card.setUserName("amy2");
        // Saves the same id again with a new name.
        cards.saveUserCard(card);

        UserCard loaded = cards.loadUserCard(42);
        assertEquals("amy2", loaded.getUserName());
        assertEquals(2, loaded.getGenderType());
        assertEquals("north", loaded.getArea());
        assertEquals(1700000000, loaded.getLastLoginDT());
        // A single row for id 42 shows that the second save replaced the first.
        assertEquals(1, cards.getLineCount());
        // An id that was never saved loads as null.
        assertNull(cards.loadUserCard(43));
    }

    @Test
    public void savingACardAgainKeepsItsStoredRelations() {
        DatabaseManager.init(new DbCommon(RuntimeEnvironment.getApplication(), 1000, null));
        TableUserCard cards = DatabaseManager.getDataTable(DbCommon.class, TableUserCard.class);

        UserCard card = new UserCard(52);
        card.setUserName("bob");
        cards.saveUserCard(card);
        UserRelationFriend friend = new UserRelationFriend();
        friend.setRelationId(7);
        friend.setRelationType(1);
        friend.setRelationRemark("pal");
        // Stores relations for user 52 apart from the card, and the later save of the card must
        // not drop them.
        cards.insertRelation(52, List.of(friend));
        card.setUserName("bob2");
        cards.saveUserCard(card);

        UserCard loaded = cards.loadUserCard(52);
        assertEquals("bob2", loaded.getUserName());
        // The relation inserted before the second save is still there.
        assertEquals(1, loaded.getUserRelationList().size());
    }
}
