package ir.elrora.BaseModule.ui.tokenautocomplete;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

// An ArrayAdapter whose filter keeps the objects for which keepObject(object, typed text) is true.
// The filter always starts from the objects given to the constructor.
public abstract class FilteredArrayAdapter<T> extends ArrayAdapter<T> {

    private final List<T> originalObjects;
    private Filter filter;

    public FilteredArrayAdapter(Context context, int resource, T[] objects) {
        // A copy, so the shown list can be cleared and refilled.
        super(context, resource, new ArrayList<T>(Arrays.asList(objects)));
        // A second copy that the adapter never changes. Every filtering starts from it, so
        // deleting typed text brings hidden objects back.
        originalObjects = new ArrayList<T>(Arrays.asList(objects));
    }

    // Whether obj matches the typed text.
    abstract protected boolean keepObject(T obj, String mask);

    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new AppFilter();
        return filter;
    }

    private class AppFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence chars) {
            FilterResults result = new FilterResults();
            ArrayList<T> kept = new ArrayList<T>();
            // Null or empty text keeps all objects, in their original order.
            if (chars != null && chars.length() > 0) {
                String mask = chars.toString();
                for (T object : originalObjects)
                    if (keepObject(object, mask))
                        kept.add(object);
            } else {
                kept.addAll(originalObjects);
            }
            result.values = kept;
            result.count = kept.size();
            return result;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Notifications stay off while the list is cleared and refilled, so observers hear one
            // change instead of one per step.
            setNotifyOnChange(false);
            clear();
            if (results.count > 0)
                addAll((Collection<T>) results.values);
            setNotifyOnChange(true);
            if (results.count > 0)
                notifyDataSetChanged();
            else
                notifyDataSetInvalidated();
        }
    }
}
