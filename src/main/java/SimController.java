/**
 * A SimController is an interface for the controller of the salmon. The
 * controller is the gateway that gets called at the times a salmon approaches a
 * node and needs to calculate its next hop. Currently there are several modes
 * that can be used and the user can force using the mode by turning on the
 * corresponding static boolean flags in the Salmon class.
 */
public interface SimController
{
	void reset();

	/**
	 * Called on each arrival. Returning node itself makes the salmon wait there.
	 */
	SimTreeLeaf getNext(SimTreeLeaf node);
}
