/*
 * Marker interface that Action's nested enums implement to supply codes.
 */
package pro.rnds.core

interface ActionType
