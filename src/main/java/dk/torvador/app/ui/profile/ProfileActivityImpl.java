/*
 * Concrete profile screen; createIntent puts the user id under the key the base class reads at
 * startup.
 */
package dk.torvador.app.ui.profile;

import android.content.Context;
import android.content.Intent;

public class ProfileActivityImpl extends AbstractProfileActivity {
  public static Intent createIntent(Context context, long userId) {
    Intent intent = new Intent(context, ProfileActivityImpl.class);
    intent.putExtra(userIdKey, userId);

    return intent;
  }
}
