/*
 * Saves one account through LoginManager into the config database, reads it back from the
 * recent-accounts list, then clears its secret directly on AccountTable. Both paths reach the
 * AccountTable registered with DatabaseManager, so the database has to be set up before any
 * LoginManager call.
 */
package database.config;

import static org.junit.Assert.assertEquals;

import cn.velmeria.common.torvedor.db.DatabaseManager;

import common.model.ContactInfo;

import database.DbConfig;

import java.util.List;

import login.flow.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An account that logged in is kept, as SessionCallback saves the pending account, with the
 * sealed secret that LoginManager later reads back (getAvatarUrl) to log in again.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTableTest {
    @Test
    public void aLoggedInAccountKeepsItsSecretUntilItIsCleared() {
        // This runs first because the AccountTable fetched near the end comes from this DbConfig
        // registration.
        DatabaseManager.init(new DbConfig(RuntimeEnvironment.getApplication()));
        ContactInfo pending = new ContactInfo("13800000000", 1, "sealed-secret");
        pending.setUserId(77);
        LoginManager.saveAccount(pending);

        List<ContactInfo> saved = LoginManager.getRecentAccounts();
        assertEquals(1, saved.size());
        assertEquals(77, saved.get(0).getUserId());
        assertEquals("13800000000", saved.get(0).getName());
        // The third constructor argument is the value that comes back through getAvatarUrl.
        assertEquals("sealed-secret", saved.get(0).getAvatarUrl());

        AccountTable table = DatabaseManager.getDataTable(DbConfig.class, AccountTable.class);
        // The clear is matched by the name string and the same type value 1 given at construction.
        // The row itself stays, as get(0) shows, with its secret read back as an empty string.
        table.clearPassword("13800000000", 1);
        assertEquals("", table.getAccounts().get(0).getAvatarUrl());
    }
}
