/*
 * Declares an empty package-private class with no fields, methods or behaviour.
 */
package org.cytevio.core;

class PgHandshake$1 {}
