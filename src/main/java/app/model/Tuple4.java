package app.model;

public final class Tuple4 {
    public String first;
    public String second;

    public String third;

    public String fourth;

    @Override
    public boolean equals(Object other) {
        if (other != null && other instanceof Tuple4) {
            Tuple4 another = (Tuple4) other;
            String a = "" + first + second + third + fourth;
            String b = "" + another.first + another.second + another.third + another.fourth;
            return a.equals(b);
        }
        return false;
    }
}
