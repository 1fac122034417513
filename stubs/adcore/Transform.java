// Stands in for the ad SDK's synchronous transform (adcore).
package adcore;

public interface Transform {
    Object apply(Object object);
}
