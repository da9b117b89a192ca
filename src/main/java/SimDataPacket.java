/**
 * A SimDataPacket represents a single packet emitted from a node
 * 
 */
class SimDataPacket
{
	/**
	 * The static packetId is a counter which increments by every packet
	 * generation.
	 */
	static int packetId = 0;
	/*
	 * initiator is a pointer to the node which originated the packet.
	 */
	SimTreeLeaf initiator;
	/**
	 * Keeps the times for the creation and the delivery of the packet.
	 */
	long startTime, deliveryTime;
	/**
	 * number of passed nodes(hops)
	 */
	int nHops;
	/**
	 * unique identifier of the packet, using the packetId variable.
	 */
	int id;

	SimDataPacket(SimTreeLeaf initiator, long startTime)
	{
		this.initiator = initiator;
		this.startTime = startTime;
		this.nHops = 0;
		// Ids rise by one per packet in creation order.
		this.id = packetId++;
		/*
		 * Store the new packet in the statistics.
		 */
		SimKernel.theKernel.stats.allPackages.add(this);
	}
}
