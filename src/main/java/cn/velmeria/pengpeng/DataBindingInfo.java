/*
 * Empty marker class with no members.
 */
package cn.velmeria.pengpeng;

public class DataBindingInfo {
}
