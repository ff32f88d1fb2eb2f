package app.transcode

import app.options.Options
import app.resource.Resource

/** Turns one resource into another. */
interface Transcoder {
    fun transform(resource: Resource, options: Options): Resource
}
