import java.util.ArrayList;
import java.util.Vector;

/**
 * The MessageQueue represents a buffer containing all incoming messages at a
 * node. This can be either incoming messages, which are then processed further
 * to other nodes, or messages that the node itself along with other nodes is
 * trying to send to the Base Station.
 */
class MessageQueue
{
	/**
	 * buffer contains the actual message queue. It is a standard ArrayList. The
	 * incoming queue caches incoming messages until they are forwarded into the
	 * ArrayList.
	 */
	ArrayList<SimDataPacket> buffer;
	/**
	 * Other queues add here through transferMessages. Packets reach buffer only in recvMessages.
	 */
	Vector<SimDataPacket> incoming;

	/**
	 * Default constructor.
	 */
	public MessageQueue()
	{
		buffer = new ArrayList<SimDataPacket>();
		incoming = new Vector<SimDataPacket>();
	}

	/**
	 * Clear both the buffer and the incoming queue.
	 */
	void reset()
	{
		buffer.clear();
		incoming.clear();
	}

	/**
	 * Move the incoming packets into the main buffer, keeping the buffer sorted
	 * by start time. The insert position is found by binary search.
	 * 
	 */
	void recvMessages()
	{
		/**
		 * For each incoming packet, find the position that we should add.
		 */
		for (int i = 0; i < incoming.size();)
		{
			// The range [start, end] is inclusive. An empty buffer gives end = -1, which hits the
			// start >= end case at once.
			int start = 0, end = buffer.size() - 1;
			while (true)
			{
				// A packet goes after the single element only if it is strictly newer, so an equal
				// start time goes before it.
				if (start >= end)
				{
					// Empty buffer or a single element
					if (!buffer.isEmpty() && incoming.get(i).startTime > buffer.get(start).startTime)
						buffer.add(start + 1, incoming.get(i));
					else
						buffer.add(start, incoming.get(i));
					i++;
					break;
				}
				/**
				 * The packet is newer than the last packet of the range.
				 */
				if (incoming.get(i).startTime > buffer.get(end).startTime)
				{
					/**
					 * Insert after the end of the range.
					 */
					buffer.add(end + 1, incoming.get(i));
					i++;
					break;
				}
				else if (incoming.get(i).startTime < buffer.get(start).startTime)
				{
					/**
					 * Insert at the start of the range.
					 */
					buffer.add(start, incoming.get(i));
					i++;
					break;
				}
				else if (end - start == 1)
				{
					/**
					 * The range has exactly 2 elements.
					 */
					if (incoming.get(i).startTime < buffer.get(start).startTime)
						buffer.add(start, incoming.get(i));
					else if (incoming.get(i).startTime < buffer.get(end).startTime)
						buffer.add(end, incoming.get(i));
					else
						buffer.add(end + 1, incoming.get(i));
					i++;
					break;
				}
				// The midpoint stays inside the range because the edge checks above are strict.
				// For example, 0..4 narrows to 0..2 or 2..4. The two-element case ends the loop.
				if (incoming.get(i).startTime < buffer.get((start + end) / 2).startTime)
				{
					end = (start + end) / 2;
				}
				else
				{
					start = (start + end) / 2;
				}
			}
		}
		// Every incoming packet has been placed by now.
		incoming.clear();
	}

	/**
	 * Selects k packets at the buffer beginning and transfers them to a given
	 * MessageQueue
	 * 
	 * @param toWhereMq
	 *            receiving message queue.
	 * @param k
	 *            number of packages being transferred.
	 * 
	 */
	void transferMessages(MessageQueue toWhereMq, int k)
	{
		/**
		 * Remove the first k elements of the buffer and add that to the
		 * incoming queue of the receiving message queue.
		 */
		for (int i = 0; i < k; i++)
		{
			// k must not exceed buffer.size(), or remove(0) throws IndexOutOfBoundsException.
			toWhereMq.incoming.add(buffer.remove(0));
		}
	}

	void sendToBS(int k)
	{
		/**
		 * Remove the first k elements of the buffer and set the current time as
		 * their delivery time.
		 */
		for (int i = 0; i < k; i++)
		{
			// The packet stays listed in stats.allPackages, where this delivery time is later
			// counted.
			buffer.remove(0).deliveryTime = SimKernel.theKernel.currentTime;
		}
	}
}
