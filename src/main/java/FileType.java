/**
 * Input formats recorded by EventDB, which loadTextFile sets from the header line or the record
 * separator.
 */
enum FileType {
	SalmonFile15Columns,
	SalmonFile13Columns,
	SalmonFileVarColumns,
	Pictures,
	SalmonMovingGaussian
}
