/*
 * Adapts a two-argument function that returns a Number into a Comparator, so FileNameComparator
 * can be passed to Arrays.sort.
 */
package app.browse;

import app.rooms.Checks;
import kotlin.jvm.functions.Function2;

import java.util.Comparator;

public final class FunctionComparator implements Comparator<Object> {

    public final Function2<Object, Object, Object> comparison;
    public final int kind;


    public FunctionComparator(FileNameComparator comparison , int kind) {
        super();

        this.kind = kind ;
        this.comparison = comparison;
    }


    @Override
    public final int compare(Object a, Object b) {
        Checks.checkNotNullParameter(this.comparison, "$tmp0");
        // The function's result must be a Number; its int value gives the sign used for ordering.
        return ((Number) this.comparison.invoke(a, b)).intValue();
    }
}
