package unnamed;

/**
 * Type of ListParcelsNewViewFragment's adapterHelper field, which nothing reads or assigns.
 */
public class AdapterHelper {
}
