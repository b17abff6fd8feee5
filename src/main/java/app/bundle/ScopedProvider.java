/*
 * Caches a provider's first result with double-checked locking on the volatile value field, then
 * drops the provider; of and asScoped return inputs that already cache instead of wrapping them
 * again.
 */
package app.bundle;

import java.util.Objects;

/**
 * A {@link ValueProvider} which will lazily get its value and holds it for subsequent access.
 */
public final class ScopedProvider implements ValueProvider, LazyValue {
    /**
     * Sentinel no provider can return, so a null result is cached too.
     */
    public static final Object UNINITIALIZED = new Object();

    public volatile ValueProvider provider;

    public volatile Object value = UNINITIALIZED;

    public ScopedProvider(ValueProvider provider) {
        this.provider = provider;
    }

    public static ValueProvider of(ValueProvider provider) {
        if ((provider instanceof ScopedProvider)) {
            return provider;
        }
        return new ScopedProvider(provider);
    }

    public static LazyValue asScoped(ValueProvider provider) {
        if ((provider instanceof LazyValue)) {
            return (LazyValue) provider;
        }
        // Null input throws NullPointerException here rather than on first get().
        return new ScopedProvider(Objects.requireNonNull(provider));

    }

    @Override
    public final Object get() {
        Object localUnused = this.value;
        // Once set, value is read without locking; volatile makes the locked write visible to
        // other threads.
        if (localUnused == UNINITIALIZED) {
            synchronized (this) {
                localUnused = this.value;
                if (localUnused == UNINITIALIZED) {
                    localUnused = this.provider.get();

                    // A reentrant call from provider.get() on this thread may already have stored
                    // a value; the outer result must be that same object, otherwise a circular
                    // dependency is reported.
                    Object currentValue = this.value;
                    if (currentValue != UNINITIALIZED) {
                        if (currentValue != localUnused) {
                            String str1 = String.valueOf(currentValue);
                            String str2 = String.valueOf(localUnused);
                            throw new IllegalStateException(new StringBuilder(118 + str1.length() + str2.
                                    length()).append("Scoped provider was invoked recursively returning different results: ").append(str1).append(" & ").append(str2).append(". This is likely due to a circular dependency.").toString());
                        }

                    }

                    this.value = localUnused;
                    // Released so it can be collected; get() never reaches it again once value is
                    // set.
                    this.provider = null;
                }
            }

        }
        return localUnused;
    }
}
