/*
 * Holds one client request tracked by TransactionManager: its dedup key, listener, creation time,
 * pool sequence and a repeated flag. Equality rests on the key alone, so every pending request
 * with an equal key is found together when the key is ended or times out.
 */
package cn.velmeria.common.support.transmgr;

public class ClientTransaction {
    public interface TransactionListener {
        void onTransactionCreated(Object key, boolean isRepeated);
        void onTransactionCompleted(Object key, Object result);
        void onTransactionTimeout(Object key);
    }

    /**
     * No-op adapter, so a caller can override only the callbacks it needs.
     */
    public static class SimpleTransactionListener implements TransactionListener {
        @Override
        public void onTransactionCreated(Object key, boolean isRepeated) {
        }

        @Override
        public void onTransactionCompleted(Object key, Object result) {
        }

        @Override
        public void onTransactionTimeout(Object key) {
        }
    }

    private long timestamp;

    /**
     * -1 means the transaction holds no pool slot; repeated and refused transactions keep it, and
     * endTransaction then skips pool removal.
     */
    private int seqId = -1;

    /**
     * Opaque payload set by newTransaction and never read by the manager.
     */
    private Object extraData = null;

    private boolean isRepeated = false;

    private Object repeatedKey;

    private TransactionListener callback;

    public ClientTransaction( Object repeatedKey, TransactionListener callback){
        this.repeatedKey = repeatedKey;
        this.callback = callback;
    }

    public int getSequence() {
        return seqId;
    }

    public void setSequence(int sequence) {
        this.seqId = sequence;
    }

    public long getTs() {
        return timestamp;
    }

    public void setTs(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isRepeated() {
        return isRepeated;
    }

    /**
     * One-way flag; nothing in this class clears it once set.
     */
    public void setRepeated(){
        isRepeated = true;
    }

    public Object getExtraData() {
        return extraData;
    }

    public void setExtraData(Object extraData) {
        this.extraData = extraData;
    }

    public Object getRepeatedKey(){
        return repeatedKey;
    }

    public TransactionListener getCallback() {
        return callback;
    }

    /**
     * The manager sets this to null after reporting completion or timeout, and its timeout report
     * only calls a non-null listener.
     */
    public void setCallback(TransactionListener callback) {
        this.callback = callback;
    }

    /**
     * Compares only repeatedKey and ignores time, sequence and data, so two separate requests with
     * equal keys count as the same transaction.
     */
    @Override
    public boolean equals(Object cmp){
        if( !(cmp instanceof ClientTransaction)){
            return false;
        }
        ClientTransaction other = (ClientTransaction)cmp;
        if( other.repeatedKey.equals(repeatedKey)){
            return true;
        }
        return false;
    }
}
