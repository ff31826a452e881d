/*
 * Permission name strings declared by the app, for push and message delivery, held as constants
 * for code that needs them.
 */
package cn.velmeria.pengpeng;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "cn.jiubanapp.android.permission.C2D_MESSAGE";

    public static final String JPUSH_MESSAGE = "cn.jiubanapp.android.permission.JPUSH_MESSAGE";

    public static final String MESSAGE = "cn.jiubanapp.android.push.permission.MESSAGE";

    public static final String MIPUSH_RECEIVE = "cn.jiubanapp.android.permission.MIPUSH_RECEIVE";
  }
}
