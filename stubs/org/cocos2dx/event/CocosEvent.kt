// Stand-in for the Cocos game's event to the app (the engine is not rebuilt).
package org.cocos2dx.event

class CocosEvent(val what: Int, val data: Any?)
