package net.obranor.adapter.mappings

import java.io.Reader

import org.apache.commons.csv.CSVFormat

/**
 * The (first, second) fields of each CSV record, a record read only when asked for.
 */
class LazyCsvIterator(reader: Reader) extends Iterator[(String, String)] {
  private val records = CSVFormat.DEFAULT.parse(reader).iterator()

  override def hasNext: Boolean = records.hasNext

  override def next(): (String, String) = {
    val record = records.next()
    (record.get(0), record.get(1))
  }
}
