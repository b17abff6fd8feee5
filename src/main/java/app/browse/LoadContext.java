package app.browse;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

/* Context to load items. */
public final class LoadContext implements CoroutineScope {

  /* Canceled flag. */
  public boolean cancelled;

  /* Parent fragment. */
  public final LocalSearchFragment owner;

  /* Constructor: Create context for fragment. */
  public LoadContext(LocalSearchFragment owner) {
    super();
    this.owner=owner;
  }

  @Override
  public CoroutineContext getCoroutineContext() {
    // Coroutines launched in this scope run on the background dispatcher.
    return Dispatchers.getDefault();
  }
}
