/*
 * Abstract base class holding only a public no-argument constructor.
 */
package one.cricket.app.services;

public abstract class ServiceBase {

    public ServiceBase() {
    }

}
