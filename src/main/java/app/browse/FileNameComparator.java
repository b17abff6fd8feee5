/*
 * Orders File objects by name ignoring case, as a two-argument Kotlin function that
 * FunctionComparator turns into a Comparator for Arrays.sort. The shared instances FOLDER_FILES
 * and STORAGE_ROOTS run the same code in compareByName, so they give the same ordering.
 */
package app.browse;

import app.rooms.Checks;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import java.io.File;
import java.util.Locale;

public final class FileNameComparator extends Lambda<Object> implements Function2<Object, Object, Object> {

    public static final app.browse.FileNameComparator FOLDER_FILES = new FileNameComparator(0) ;
    public static final app.browse.FileNameComparator STORAGE_ROOTS = new FileNameComparator(1) ;
    public final int kind ;

    public FileNameComparator(int kind) {
        // Passes 2 as the arity to Lambda, matching the two parameters of invoke.
        super(2);
        this.kind = kind ;
    }

    public final Integer compareByName(File file1, File file2) {
        switch(this.kind) {
            case 0 :
                String a = file1.getName() ;
                Checks.checkNotNullExpressionValue(a , "file1.name" );
                Locale default1 = Locale.getDefault() ;
                Checks.checkNotNullExpressionValue( default1 , "getDefault()" );
                // Lowercasing both names with the default locale gives a case-insensitive order.
                // Example: "Music" and "audio" become "music" and "audio", so audio sorts first,
                // while a plain compareTo would put "Music" first because uppercase letters come
                // before lowercase ones.
                a = a.toLowerCase(default1);
                Checks.checkNotNullExpressionValue(a, "this as java.lang.String).toLowerCase(locale)");

                String b =  file2.getName();
                Checks.checkNotNullExpressionValue(b , "file2.name" );
                default1 = Locale.getDefault() ;
                Checks.checkNotNullExpressionValue( default1 , "getDefault()" );
                b = b.toLowerCase(default1);
                Checks.checkNotNullExpressionValue(b, "this as java.lang.String).toLowerCase(locale)");
                // Negative, zero or positive as with String.compareTo; names that differ only in
                // case compare as zero.
                return a.compareTo(b) ;
            default :
                String name1 = file1.getName() ;
                Checks.checkNotNullExpressionValue(name1 , "file1.name" );
                default1 = Locale.getDefault();
                Checks.checkNotNullExpressionValue(default1, "getDefault()");
                name1 = name1.toLowerCase(default1);
                Checks.checkNotNullExpressionValue(name1, "this as java.lang.String).toLowerCase(locale)");

                String name2 = file2.getName();
                Checks.checkNotNullExpressionValue(name2 , "file2.name" );
                default1 = Locale.getDefault();
                Checks.checkNotNullExpressionValue(default1, "getDefault()");
                name2 = name2.toLowerCase(default1);
                Checks.checkNotNullExpressionValue(name2, "this as java.lang.String).toLowerCase(locale)");
                return name1.compareTo(name2);
        }
    }

    @Override
    public Object invoke(Object f1, Object f2) {
        switch(this.kind) {
            case 0 :
                // The boxed Integer from compareByName is returned as Object, as Function2
                // requires.
                return this.compareByName((File) f1, (File)f2) ;
            default :
                return this.compareByName((File) f1, (File)f2) ;
        }
    }
}
