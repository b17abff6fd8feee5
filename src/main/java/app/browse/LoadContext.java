package app.browse;

import app.context.CoroutineContext;
import coroutines.CoroutineScope;
import coroutines.Dispatchers;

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
  public CoroutineContext getContext() {
    // Coroutines launched in this scope run on the background dispatcher.
    return Dispatchers.background;
  }
}
