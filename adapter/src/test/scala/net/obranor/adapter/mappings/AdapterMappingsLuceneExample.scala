package net.obranor.adapter.mappings

/**
 * Arguments: a CSV resource name, then the concepts to search.
 */
object AdapterMappingsLuceneExample {
  def main(args: Array[String]): Unit = {
    println(s"indexed ${AdapterMappingsLucene.createIndex(args.head)} mappings")
    for ((concept, locals) <- AdapterMappingsLucene.search(args.tail.toSeq))
      println(s"$concept -> ${locals.mkString(" | ")}")
  }
}
