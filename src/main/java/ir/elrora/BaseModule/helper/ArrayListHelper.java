package ir.elrora.BaseModule.helper;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class ArrayListHelper {

    // A new list without duplicates, in the order of first appearance.
    public static <T> ArrayList<T> UniqueArrayList(ArrayList<T> list) {
        // A null list gives an empty list, never null. The input list is left unchanged.
        if (list == null)
            return new ArrayList<T>();
        return new ArrayList<T>(new LinkedHashSet<T>(list));
    }
}
