/**
 * This class contains the enumerated type of the statistics files.
 */
enum RecordType
{
	/**
	 * Values separated by commas.
	 */
	CommaSeparated,

	/**
	 * Values separated by spaces.
	 */

	SpaceSeparated
};
