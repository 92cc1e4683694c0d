package permissions.tools;

/**
 * Answer of the consent panel: true when the player agreed, false when the player refused.
 */
public interface ITipsResultCallback
{
    void onResult(boolean isAgreed);
}
