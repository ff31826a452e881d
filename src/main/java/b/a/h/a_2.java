/*
 * Provides RxJava schedulers for single-thread, computation, I/O, new-thread and trampoline work,
 * plus a wrapper for any Executor. Each init Callable reads the static field of a nested holder
 * class. The concrete scheduler is therefore only constructed when RxJavaPlugins runs that
 * Callable while a_2 initializes. The getters then pass the stored instance through RxJavaPlugins,
 * so an installed handler can swap it.
 */
package b.a.h;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.ExecutorScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * Each scheduler field is built once, when this class is first initialized, by passing a Callable
 * to a RxJavaPlugins method; the public getters then hand that field back through the matching
 * RxJavaPlugins method.
 */
public final class a_2 {
	static final Scheduler a = RxJavaPlugins.initSingleScheduler(new h());
	static final Scheduler b_4 = RxJavaPlugins.initComputationScheduler(new b_2());
	static final Scheduler c = RxJavaPlugins.initIoScheduler(new c_2());
	/**
	 * The trampoline instance comes straight from TrampolineScheduler, with no RxJavaPlugins init
	 * hook.
	 */
	static final Scheduler d = TrampolineScheduler.instance();
	static final Scheduler e = RxJavaPlugins.initNewThreadScheduler(new f_2());

	public static Scheduler a() {
		return RxJavaPlugins.onComputationScheduler(b_4);
	}

	public static Scheduler b() {
		return RxJavaPlugins.onIoScheduler(c);
	}

	public static Scheduler c() {
		return RxJavaPlugins.onSingleScheduler(a);
	}

	/**
	 * Builds a new scheduler on every call; passing false makes it non-interruptible, so disposing
	 * a task does not interrupt the executor thread running it.
	 */
	public static Scheduler a(Executor executor) {
		return new ExecutorScheduler(executor, false);
	}

	static final class b_2 implements Callable<Scheduler> {
		@Override
		public Scheduler call() throws Exception {
			return a_3.a;
		}
	}

	static final class h implements Callable<Scheduler> {
		@Override
		public Scheduler call() throws Exception {
			return g_2.a;
		}
	}

	static final class f_2 implements Callable<Scheduler> {
		@Override
		public Scheduler call() throws Exception {
			return e_2.a;
		}
	}

	static final class c_2 implements Callable<Scheduler> {
		@Override
		public Scheduler call() throws Exception {
			return d_2.a;
		}
	}

	// 持有者类，首次访问时才创建实例
	static final class e_2 {
		static final Scheduler a = new NewThreadScheduler();
	}

	static final class d_2 {
		static final Scheduler a = new IoScheduler();
	}

	static final class a_3 {
		static final Scheduler a = new ComputationScheduler();
	}

	static final class g_2 {
		static final Scheduler a = new SingleScheduler();
	}
}
