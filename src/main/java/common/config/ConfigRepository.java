/*
 * Abstract config table that adds lookup of config items by type, by list position, and as one
 * whole list.
 */
package common.config;

import common.config.table.ConfigTable;
import common.model2.ConfigItem;

import java.util.List;

public abstract class ConfigRepository extends ConfigTable {

    public abstract ConfigItem getItem(int configType);

    public abstract List<ConfigItem> getItems();

    public abstract ConfigItem getItemAt(int index);
}
