/*
 * Stand-in for the Remoter runtime's stub type, which no served package holds. The generated
 * proxy casts the binders it keeps to this type and destroys them through its one member.
 */
package remoter;

public interface RemoterStub {
    void destroyStub();
}
