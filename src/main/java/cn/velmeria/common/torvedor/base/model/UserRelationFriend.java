/*
 * Holds a friend relation entry with its id, type code and remark text, and bases equality on the
 * relation id alone.
 */
package cn.velmeria.common.torvedor.base.model;

public class UserRelationFriend {
    private int mRelationId;
    private int mRelationType;
    private String mRelationRemark;

    public int getRelationId() {
        return mRelationId;
    }

    public void setRelationId(int relationId) {
        mRelationId = relationId;
    }

    public int getRelationType() {
        return mRelationType;
    }

    public void setRelationType(int relationType) {
        mRelationType = relationType;
    }

    public String getRelationRemark() {
        return mRelationRemark;
    }

    public void setRelationRemark(String relationRemark) {
        this.mRelationRemark = relationRemark;
    }

    @Override
    public boolean equals(Object obj) {
        // Two entries with the same id are equal even if their type or remark differ; any other
        // object, null included, goes to Object.equals and compares unequal.
        if (obj instanceof UserRelationFriend) {
            return mRelationId == ((UserRelationFriend) obj).getRelationId();
        }
        return super.equals(obj);
    }
}
