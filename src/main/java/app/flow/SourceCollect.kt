/*
 * Forwards the channel flow's emissions into the given producer scope through collectTo.
 */
package app.flow

import kotlinx.coroutines.channels.ProducerScope
import app.core.ChannelFlow

suspend fun SourceCollect(
    scope: ProducerScope<*>,
    context: ChannelFlow<*>
) {
    context.collectTo(scope)
}
