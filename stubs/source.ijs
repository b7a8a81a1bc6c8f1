<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE properties SYSTEM "http://java.sun.com/dtd/properties.dtd">
<!-- Stand-in connection file of the host program: the local Derby database source/db beside it. -->
<properties>
    <entry key="schema.id">S1</entry>
    <entry key="database.local">true</entry>
    <entry key="schema.name">source</entry>
</properties>
