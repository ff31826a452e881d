/*
 * Loads recommended topics rather than moments, and acts as its own API callback. On refresh,
 * onLoad requests the first page with cursor "0" and offset 0; otherwise it continues from
 * nextCursor and offset. onCompleted updates the cursor and offset, appends the topics and calls
 * finishLoad, after which doLoad broadcasts message 40200024.
 */
package moment.loader;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.MomentApi;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.util.DataLoader;

import java.util.ArrayList;
import java.util.List;

import moment.model.TopicInfo;

public class RecommendTopicLoader extends DataLoader implements CompletionCallback<List<TopicInfo>> {

    private List<TopicInfo> topics;
    private String transactionKey;
    /**
     * insertDt of the last topic received; left unchanged when a page comes back empty.
     */
    private String nextCursor;
    private int offset;

    /**
     * The constructor is public, so each instance keeps its own topics and cursor.
     */
    public RecommendTopicLoader() {
        nextCursor = String.valueOf(0);
        offset = 0;
        topics = new ArrayList<>();
        transactionKey = "";
    }

    @Override
    public int getLoaderType() {
        return 0;
    }

    @Override
    protected void onLoad(boolean isRefresh) {
        if (isRefresh) {
            MomentApi.getRecommendTopicList(transactionKey, this, "0", 0);
        } else {
            MomentApi.getRecommendTopicList(transactionKey, this, nextCursor, offset);
        }
    }

    @Override
    protected void doLoad(boolean isRefresh, boolean isSuccess) {
        MessageProxy.sendMessage(40200024, isRefresh);
    }

    @Override
    public void onReset() {
        topics.clear();
        transactionKey = "";
    }

    @Override
    public int getLoaderId() {
        return 0;
    }

    @Override
    public String getTransactionKey() {
        return "recommend_topic_transaction_key";
    }

    @Override
    public void onCompleted(ApiResult2<List<TopicInfo>> apiResult2) {
        if (apiResult2.isSuccess()) {
            // Clearing happens only after a successful result, so a failed refresh keeps the old
            // topics.
            if (getReload()) {
                topics.clear();
                transactionKey = "";
            }
            // The server's extra is unboxed into the offset for the next page.
            offset = (int) apiResult2.getExtra();
            if (apiResult2.getData() != null && apiResult2.getData().size() > 0) {
                nextCursor = apiResult2.getData().get(apiResult2.getData().size() - 1).getInsertDt();
            }

            if (apiResult2.getData() != null) {
                topics.addAll(apiResult2.getData());
            }
        }

        // Called for failed results too, so every response ends the load.
        finishLoad(apiResult2.isSuccess(), apiResult2.isComplete());
    }

    public List<TopicInfo> getTopics() {
        return topics;
    }
}
