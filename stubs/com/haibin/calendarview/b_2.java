// Stand-in for CalendarView (com.haibin.calendarview): one calendar day with its scheme (a mark
// type and colour). The short names are those the code uses: a/b/c year, month, day; d(int) scheme
// colour and b(String) scheme; g() scheme, h() scheme colour, k() in the shown month,
// e() today, d() weekend. toString() is the yyyyMMdd key of the scheme map.
package com.haibin.calendarview;

public class b_2 {
    private int year;
    private int month;
    private int day;
    private int schemeColor;
    private String scheme;
    boolean currentMonth;
    boolean currentDay;
    boolean weekend;

    public void a(int year) {
        this.year = year;
    }

    public void b(int month) {
        this.month = month;
    }

    public void c(int day) {
        this.day = day;
    }

    public void d(int schemeColor) {
        this.schemeColor = schemeColor;
    }

    public void b(String scheme) {
        this.scheme = scheme;
    }

    public int a() {
        return year;
    }

    public int b() {
        return month;
    }

    public int c() {
        return day;
    }

    public String g() {
        return scheme;
    }

    public int h() {
        return schemeColor;
    }

    public boolean k() {
        return currentMonth;
    }

    public boolean e() {
        return currentDay;
    }

    public boolean d() {
        return weekend;
    }

    /** Days are compared as yyyyMMdd numbers. */
    int key() {
        return year * 10000 + month * 100 + day;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof b_2 && ((b_2) o).key() == key();
    }

    @Override
    public int hashCode() {
        return key();
    }

    @Override
    public String toString() {
        return year + (month < 10 ? "0" : "") + month + (day < 10 ? "0" : "") + day;
    }
}
