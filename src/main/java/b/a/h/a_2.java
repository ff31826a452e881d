package b.a.h;

import b.a.e.g.m;
import b.a.e.g.n;
import b.a.i_2;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * Each scheduler field is built once, when this class is first initialized, by passing a Callable
 * to a b.a.g.a_2 method; the public getters then hand that field back through the matching
 * b.a.g.a_2 method.
 */
public final class a_2 {
	static final i_2 a = b.a.g.a_2.d(new h());
	static final i_2 b_4 = b.a.g.a_2.a(new b_2());
	static final i_2 c = b.a.g.a_2.b(new c_2());
	static final i_2 d = n.c();
	static final i_2 e = b.a.g.a_2.c(new f_2());

	public static i_2 a() {
		return b.a.g.a_2.a(b_4);
	}

	public static i_2 b() {
		return b.a.g.a_2.b(c);
	}

	public static i_2 c() {
		return b.a.g.a_2.c(a);
	}

	/**
	 * A new d_2 is made on every call and wraps the given executor; nothing is cached.
	 */
	public static i_2 a(Executor executor) {
		return new b.a.e.g.d_2(executor);
	}

	/**
	 * Each Callable reads a holder class, so the scheduler in it is only created when the Callable
	 * is first called.
	 */
	static final class b_2 implements Callable<i_2> {
		@Override
		public i_2 call() throws Exception {
			return a_3.a;
		}
	}

	static final class h implements Callable<i_2> {
		@Override
		public i_2 call() throws Exception {
			return g_2.a;
		}
	}

	static final class f_2 implements Callable<i_2> {
		@Override
		public i_2 call() throws Exception {
			return e_2.a;
		}
	}

	static final class c_2 implements Callable<i_2> {
		@Override
		public i_2 call() throws Exception {
			return d_2.a;
		}
	}

	// 持有者类，首次访问时才创建实例
	static final class e_2 {
		static final i_2 a = new b.a.e.g.f_2();
	}

	static final class d_2 {
		static final i_2 a = new b.a.e.g.e_2();
	}

	static final class a_3 {
		static final i_2 a = new b.a.e.g.b_2();
	}

	static final class g_2 {
		static final i_2 a = new m();
	}
}
