/*
 * Describes one gift by id, name, price, charm, points, type, unit and type name; only the id is
 * fixed and everything else is set afterwards. GiftCount's comparators build a bare GiftInfo(id)
 * when GiftCache lacks a gift, so price and charm then read as 0.
 */
package gift.model;

public class GiftInfo {
    private int id; // 礼物ID
    /**
     * Text fields start as empty strings, so their getters return "" rather than null until a
     * setter is called.
     */
    private String name = ""; // 礼物名字
    private int price; // 礼物价格
    private int charm; // 礼物魅力值
    private int point; // 点数
    private int type;  // 礼物类型
    private String unit = ""; // 礼物计量单位
    private String typeName = ""; // 礼物类型名字

    public GiftInfo(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getCharm() {
        return charm;
    }

    public void setCharm(int charm) {
        this.charm = charm;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Builds one debug line in field order, e.g. id 7 named Rose at price 10 begins "Id 7  name
     * Rose price 10".
     */
    public String toString(){
        StringBuilder sb=new StringBuilder();
        sb.append("Id ");
        sb.append(id);
        sb.append("  name ");
        sb.append(name);
        sb.append(" price ");
        sb.append(price);
        sb.append(" charm ");
        sb.append(charm);
        sb.append(" point ");
        sb.append(point);
        sb.append(" type ");
        sb.append(type);
        sb.append("unit ");
        sb.append(unit);
        sb.append(" typeName ");
        sb.append(typeName);

        return sb.toString();
    }
}
