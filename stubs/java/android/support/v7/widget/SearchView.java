// Stand-in for appcompat-v7's SearchView: only its query listener interface is used.
package android.support.v7.widget;

public class SearchView {
    /**
     * Not a View, unlike appcompat's.
     */
    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }
}
