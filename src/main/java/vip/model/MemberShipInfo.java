package vip.model;

public class MemberShipInfo {
}
