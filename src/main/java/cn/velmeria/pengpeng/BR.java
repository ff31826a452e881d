/*
 * Binding-property ids: each name maps to the int a data binding mapper uses for it.
 */
package cn.velmeria.pengpeng;

public class BR {
  public static final int _all = 0;

  public static final int musicShare = 3;

  public static final int roomAvatar = 1;

  public static final int MusicShare = 6;

  public static final int RoomAvatar = 2;

  public static final int RoomTitle = 5;

  public static final int roomTitle = 4;
}
