/*
 * Supplies the built-in tables, creating a new IpProxyTable on every call so each rebuild gets
 * fresh instances.
 */
package common.config.table;

import java.util.ArrayList;
import java.util.List;

public class DefaultTableProvider implements ConfigTableManager.ConfigTableProvider {

    @Override
    public List<ConfigTable> getTables() {

        List<ConfigTable> tables  = new ArrayList<>();

        tables.add(new IpProxyTable());
        //add more

        return tables;
    }
}
