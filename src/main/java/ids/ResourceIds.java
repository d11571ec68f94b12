/*
 * Copies the first_id and second_id values into public static int constants.
 */
package ids;

public final class ResourceIds
{
    public static final int FIRST_ID = R.id.first_id;
    public static final int SECOND_ID = R.id.second_id;
}
