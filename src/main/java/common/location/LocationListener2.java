package common.location;

/**
 * Receiver of location updates from LocationSource implementations.
 */
public interface LocationListener2 {
    /**
     * 将定位信息传递出去
     *
     * @param info 定位信息
     */
    public void onLocationChanged(LocationInfo info);
}
