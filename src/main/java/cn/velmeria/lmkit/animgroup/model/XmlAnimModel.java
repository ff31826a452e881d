/*
 * Result of AnimGroupXmlParser.parse: the image entries and the animation group read from one XML
 * stream. A successful parse sets both, and either list may be empty.
 */
package cn.velmeria.lmkit.animgroup.model;

import java.io.Serializable;
import java.util.List;

public class XmlAnimModel implements Serializable{
    // 图片列表
    @SuppressWarnings("unused")
    private List<ImageModel> mImageModelList;
    // 动画集合
    @SuppressWarnings("unused")
    private AnimationGroupModel mAnimationGroupModel;

    /**
     * One entry per image tag in document order, each holding that tag's duration and src
     * attributes.
     */
    public List<ImageModel> getImageModelList() {
        return mImageModelList;
    }

    public void setImageModelList(List<ImageModel> imageModelList) {
        mImageModelList = imageModelList;
    }

    public AnimationGroupModel getAnimationGroupModel() {
        return mAnimationGroupModel;
    }

    public void setAnimationGroupModel(AnimationGroupModel animationGroupModel) {
        mAnimationGroupModel = animationGroupModel;
    }

    @Override
    public String toString() {
        return "XmlAnimModel{" +
                "mImageModelList=" + mImageModelList +
                ", mAnimationGroupModel=" + mAnimationGroupModel +
                '}';
    }
}
