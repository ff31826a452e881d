/*
 * Tracks client requests from send to response in process-wide static state, so init must run once
 * before any other call. newTransaction queues a request in pendingQueue and marks it repeated
 * when an equal key was queued within the repeat window. Otherwise the request takes a slot in the
 * session pool and gets a Timeout on the wheel timer. endTransaction removes every queued request
 * with the key, frees their pool slots and reports completion; a firing Timeout does the same for
 * its key but reports a timeout. The timer runs either on a local thread or through external
 * doLoop calls.
 */
package cn.velmeria.common.support.transmgr;

import cn.velmeria.lmkit.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

public class TransactionManager implements Runnable{
    private static final String TAG = TransactionManager.class.getSimpleName();
    private static long defaultRepeatedCheckMs;
    private static long defaultTimeoutMs;
    /**
     * Holds every live transaction, repeated ones included; only non-repeated ones get a pool slot
     * and a timer.
     */
    private static ConcurrentLinkedQueue<ClientTransaction> pendingQueue;
    private static HashedWheelTimer timer;
    private static Thread timeoutThread;

    private static Boolean initialized = false;

    private static SessionPool<ClientTransaction> transactionPool;
    
    /**
     * Public statistics: calls to newTransaction, calls to endTransaction, transactions reported
     * as timed out, and repeated creations that came with a callback.
     */
    public static AtomicLong totalTransCounter = new AtomicLong(0); 
    public static AtomicLong realRequestAndReturnCounter = new AtomicLong(0); 
    public static AtomicLong timeoutTransCounter = new AtomicLong(0); 
    public static AtomicLong repeatedTransCounter = new AtomicLong(0); 
    
	/**
	 * Only the first call takes effect, and synchronized stops two threads from both building the
	 * pool and timer. With UserLocalThread false no thread starts, and the caller must drive the
	 * timer through doLoop.
	 */
	public static synchronized void init(final Config config){
        if( !initialized){
            defaultRepeatedCheckMs = config.DefaultRepeatedCheckMs;
            defaultTimeoutMs = config.DefaultTimeoutMs;
            transactionPool = new SessionPool<ClientTransaction>( config.SessionPoolCapacity);
            pendingQueue = new ConcurrentLinkedQueue<>();
            timer = new HashedWheelTimer(
                    config.TicksPerWheel, config.TickDurationMs, config.DelayMs);
            if( config.UserLocalThread) {
                timeoutThread = new Thread(new TransactionManager());
                timeoutThread.start();
            }
            initialized = true;
        } else{
            AppLogger.d(TAG, "TransactionManager already inited.");
        }
    }

    /**
     * 开启一个transaction，通常用于在网络请求起始点开启一次transaction后，
     * 需要在收到对应结果时调用endTransaction()关闭之。
     * 
     * @param repeatedKey   transaction去重判断key，例如可以使用类似getExtLbs_1000588_1000588这样的组合。
     * @param extraData     附加数据
     * @param timeoutMs     transaction的ttl，超时之后回调TransactionListener的onTransactionTimeout方法，并将transaction从transactionPool中删除
     * @param callback      回调监听器
     * @return 新建的transaction
     */
    public static ClientTransaction newTransaction(Object repeatedKey, Object extraData, long timeoutMs, ClientTransaction.TransactionListener callback){
    	// Uses the repeat window configured at init.
    	return newTransaction(repeatedKey, extraData, timeoutMs, defaultRepeatedCheckMs, callback);
    }
    public static ClientTransaction newTransaction(Object repeatedKey, Object extraData, long timeoutMs, final long repeatedCheckMs, ClientTransaction.TransactionListener callback){
        if( !initialized){
            throw new RuntimeException("Uninitialized Transaction Manager.");
        }

        final ClientTransaction tx = new ClientTransaction( repeatedKey, callback);
        final long now = System.currentTimeMillis();
        tx.setTs(now);
        tx.setExtraData(extraData);
        
        totalTransCounter.incrementAndGet(); 
        
        // With a 1000 ms window, a pending equal key queued at 5000 makes a new one at 5600
        // repeated (600 < 1000). One at 6000 is not repeated, since 1000 is not below 1000, so it
        // gets its own slot and timer.
        for( ClientTransaction transaction : pendingQueue){
            if( transaction.equals(tx)){
                if( now - transaction.getTs() < repeatedCheckMs){
                	AppLogger.d(TAG, String.format("Transaction(%s) is repeated.", repeatedKey));
                    // A repeated transaction is queued without a sequence or timer. It leaves the
                    // queue when its key is ended or when the earlier transaction's timeout sweeps
                    // all equal keys.
                    pendingQueue.add( tx);
                    tx.setRepeated();
                    if( callback != null){
                        callback.onTransactionCreated(repeatedKey, true);
                        repeatedTransCounter.incrementAndGet();
                    }
                    return tx;
                }
            }
        }
        pendingQueue.add(tx);
        AppLogger.d(TAG, String.format("Transaction(%s) is created(%d).", repeatedKey, pendingQueue.size()));
        
        // The created callback runs before the pool slot is taken, so the transaction's sequence
        // is still -1 at that point.
        if( callback != null){
            callback.onTransactionCreated(repeatedKey, false);
        }
        
        final int seq = begin(tx);
        if( seq != -1){
            tx.setSequence(seq);
            Timeout timeout = new Timeout(seq, now, new Timeout.TimeoutListener() {
                @Override
                public void onTimeout(int seq) {
                    // 仅当该transaction仍在池中时，才回调所有同key的transaction超时
                    int idx = transactionPool.seq2idx(seq);
                    
                    // Removal succeeds only while the slot still holds this very transaction, so a
                    // timer that fires after endTransaction has freed it does nothing.
                    if( transactionPool.removeByIdx(idx, tx)){
                        List<ClientTransaction> toRemove = new ArrayList<>();
                        for( ClientTransaction transaction : pendingQueue){
                            if( transaction.equals(tx)){
                                toRemove.add(transaction);
                            }
                        }
                        if( toRemove.size() > 0){
                            for( ClientTransaction transaction : toRemove) {
                                pendingQueue.remove(transaction);
                                if (transaction.getCallback() != null) {
                                    transaction.getCallback().onTransactionTimeout(transaction.getRepeatedKey());
                                    transaction.setCallback(null);
                                }
                                timeoutTransCounter.incrementAndGet();
                            }
                        }
                    }
                }
            });
            // A non-positive timeoutMs falls back to the default: created at 10000 with timeoutMs
            // 0 and a 15000 default, the deadline is 25000.
            timeout.setDeadline( now + (timeoutMs <= 0 ? defaultTimeoutMs : timeoutMs));
            timer.newTimeOut( timeout);
        } else{
            AppLogger.e(TAG, "Transaction pool full (temporarily)");
            // A transaction refused by the full pool is flagged as repeated, keeps seq -1 and gets
            // no timer, so it is taken out of the queue and reported as timed out at once.
            tx.setRepeated();
            if( pendingQueue.remove(tx)){
                ClientTransaction.TransactionListener listener = tx.getCallback();
                if( listener != null){
                    tx.setCallback(null);
                    listener.onTransactionTimeout(tx.getRepeatedKey());
                }
                timeoutTransCounter.incrementAndGet();
            }
        }
        return tx;
    }

    /**
     * 启动一次新的transaction并获取该trans在pool中的序列号
     * @return trans序列号
     */
    private static int begin(ClientTransaction transaction){
        return transactionPool.add(transaction);
    }
    
    /**
     * 关闭一个transaction，通常在处理响应的起始点即开头调用。
     * 
     * @param repeatedKey should be equal with what's passed along newTransaction.
     * @param result      passed to the callbacks of the ended transactions.
     * @return the transactions that were ended.
     */
    public static List<ClientTransaction> endTransaction(Object repeatedKey, Object result){
        // A probe carrying only the key is enough, since equals compares keys alone.
        ClientTransaction transaction = new ClientTransaction(repeatedKey, null);            // just used for compare

        List<ClientTransaction> toRemove = new ArrayList<>();

        // Counts every call, including ones that match nothing.
        realRequestAndReturnCounter.incrementAndGet();
        
        for( ClientTransaction tx : pendingQueue){
            if( tx.equals(transaction)){
                toRemove.add(tx);
            }
        }
        
        // Matches are gathered first and then removed one by one; the returned list holds them and
        // is empty when nothing was pending.
        if( toRemove.size() > 0){
            for( ClientTransaction tx : toRemove){
                pendingQueue.remove(tx);

                // Only transactions that got a pool slot have a sequence of 0 or more; repeated or
                // refused ones keep -1 and own no slot.
                if( tx.getSequence() >= 0) {
                    end(tx.getSequence());
                }
                
                // Each listener is called once here and then cleared.
                if( tx.getCallback() != null){
                    tx.getCallback().onTransactionCompleted(tx.getRepeatedKey(), result);
                    tx.setCallback(null);
                }
            }
        } 
       
        AppLogger.d(TAG, String.format("Transaction(%s) is ended(%d).", repeatedKey, pendingQueue.size()));
        
        return toRemove;
    }

    /**
     * Frees the pool slot for a sequence. A missing or mismatched slot is only logged, because the
     * timeout path may already have removed it.
     */
    private static void end(int seqId){
        if( transactionPool == null){
            return;
        }
        int idx = transactionPool.seq2idx(seqId);
        ClientTransaction elem = transactionPool.valueAtIdx(idx);
        if( elem != null){
            // The slot index comes from the sequence, and the slot can now hold a different
            // transaction, so the sequences must match before removal.
            if( elem.getSequence() == seqId) {
                if( !transactionPool.removeByIdx(idx, elem)){
                    AppLogger.d(TAG, String.format("transaction seq [%d] removed by somebody else (timertask?)", seqId));
                }
            } else{
                AppLogger.d(TAG, String.format(
                        "invalid transaction [idx : %d, seq (from peer) : %d, transactionSeq (live transaction): %d], seq not match. (might be evicted by timertask)", idx, seqId, elem.getSequence()));
            }
        } else{
            AppLogger.d(TAG, String.format("transaction [id : %d] not exists (timeout?).", idx));
        }
    }

    /**
     * 超时线程的定时器循环
     */
    @Override
    public void run() {
        // Hands this thread to the timer's loop, starting from the current time; init starts it
        // only when UserLocalThread is set.
        timer.loop( System.currentTimeMillis());
    }

    public static void doLoop(long tsMs){
       // Drives the timer one step from outside when no local thread runs; tsMs is passed straight
       // to the timer.
       timer.loopSingle(tsMs);
    }

    public static void main(String[] args){
        // Demonstration: init with a local timer thread, open one transaction, then end it at
        // once, so its listener reports creation and then completion.
        Config config = new Config();
        config.UserLocalThread = true;
        config.DefaultRepeatedCheckMs = 1000;
        config.DefaultTimeoutMs = 15000;
        config.SessionPoolCapacity = 10000;
        init(config);

        ClientTransaction tx = newTransaction("1000588_getAvatar", null, 15000 , new ClientTransaction.TransactionListener() {
            @Override
            public void onTransactionCreated(Object key, boolean isRepeated) {
                AppLogger.d(TAG, "onTransactionCreated.");
            }

            @Override
            public void onTransactionCompleted(Object key, Object result) {
                AppLogger.d(TAG, "onTransactionCompleted.");
            }

            @Override
            public void onTransactionTimeout(Object key) {
                AppLogger.d(TAG, "onTransactionTimeout.");
            }
        });
        if( tx == null){
            AppLogger.d(TAG, "repeated.");
        }
        endTransaction("1000588_getAvatar", null);
    }

    /**
     * Settings read once by init: pool capacity, whether to start the local timer thread, wheel
     * size, tick length and delay, plus the default repeat window and timeout in milliseconds.
     */
    public static class Config{
        public int SessionPoolCapacity;
        public boolean UserLocalThread = true;                  /* 如果不使用则需要外部loop */
        public int TicksPerWheel = 4;
        public long TickDurationMs = 1000;                      /* 时间事件触发器粒度 */
        public long DelayMs = 9000;
        public long DefaultRepeatedCheckMs = 1000;
        public long DefaultTimeoutMs = 15000;
    }
}
