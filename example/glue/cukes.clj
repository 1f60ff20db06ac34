(Given #"^I have (\d+) cukes$" [n]
  (swap! world assoc :cukes (Long/parseLong n)))

(Then #"^I have (\d+) cukes left$" [n]
  (when-not (= (Long/parseLong n) (:cukes @world 0))
    (throw (Exception. (str "the world holds " (pr-str @world))))))
