/*
 * Callback that is given a ContextAware when it is registered.
 */
package context;

public interface ContextListener {

    void onRegistered(ContextAware contextAware);
}
