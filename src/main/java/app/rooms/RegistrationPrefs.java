/*
 * Marks registration as permanently declined in user_registration_rev2: it sets registration_never
 * and clears registration_later in a single apply.
 */
package app.rooms;

import android.content.Context;
import android.content.SharedPreferences;

public final class RegistrationPrefs {
    public final Context context;

    public RegistrationPrefs(Context context) {
        this.context = context;
    }

    public final void skipRegistration() {
        SharedPreferences.Editor edit = this.context.getSharedPreferences("user_registration_rev2", 0).edit();
        edit.putBoolean("registration_never", true);
        edit.putBoolean("registration_later", false);
        edit.apply();
    }
}
